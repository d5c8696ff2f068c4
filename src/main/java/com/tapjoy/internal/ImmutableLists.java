/*
 * Helpers for list-valued fields: null-safe equality, converting a list to a read-only form that
 * rejects null elements, an empty-list marker, and an error listing unset required fields.
 */
package com.tapjoy.internal;

import java.util.Collections;
import java.util.List;

public final class ImmutableLists {

    public static boolean equalsNullable(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static <T> List<T> immutableCopyOf(String name, List<T> list) {
        if (list == null) throw new NullPointerException(name + " == null");
        // Unwrapping lets a list from emptyList be recognized below as the shared empty list.
        if (list instanceof WrappedList) list = ((WrappedList) list).list;
        List<T> newList;
        // The shared empty list and an already read-only list are returned as they are, without a
        // null scan.
        if (list == Collections.<T>emptyList() || list instanceof ReadOnlyList) {
            newList = list;
        } else {
            newList = new ReadOnlyList<T>(list);
            if (newList.contains(null)) {
                throw new IllegalArgumentException(name + ".contains(null)");
            }
        }
        return newList;
    }

    public static <T> List<T> emptyList() {
        return new WrappedList<T>(Collections.<T>emptyList());
    }

    public static IllegalStateException missingFieldException(Object... args) {
        StringBuilder sb = new StringBuilder();
        String plural = "";
        // Arguments alternate value then name; (null,"id",x,"name",null,"url") yields "Required
        // fields not set:\n  id\n  url".
        for (int i = 0, length = args.length; i < length; i += 2) {
            if (args[i] == null) {
                if (sb.length() > 0) {
                    plural = "s";
                }
                sb.append("\n  ").append(args[i + 1]);
            }
        }
        // The exception is thrown here, so callers never receive the returned value.
        throw new IllegalStateException("Required field" + plural + " not set:" + sb);
    }

}
