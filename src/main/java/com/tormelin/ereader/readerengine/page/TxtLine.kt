/*
 * Builds a line of text from an ordered list of elements whose texts make up the line.
 */
package com.tormelin.ereader.readerengine.page

open class TxtLine{
    val Linedata:String
        get(){
            var data = ""
            if(children.isNotEmpty()){
                children.forEach {
                    data += it.text
                }
            }
            return data
        }
    val children = arrayListOf<TxtElement>()

    fun addChild(element: TxtElement){
        children.add(element)
    }

    override fun toString(): String {
        return "TxtLine [Linedata=${Linedata}]"
    }
}
