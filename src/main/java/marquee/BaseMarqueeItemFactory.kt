package marquee

import android.content.Context
import android.view.View
import com.gongwen.marqueen.MarqueeFactory

/**
 * The app's base of marquee item factories: each item's view is made by [createItemView]. (The marquee adapters
 * once called this `MarqueeAdapter`.)
 */
abstract class BaseMarqueeItemFactory<T : View, E>(context: Context) : MarqueeFactory<T, E>(context) {

    protected val context: Context
        get() = mContext

    abstract fun createItemView(data: E): T

    override fun generateMarqueeItemView(data: E): T = createItemView(data)
}
