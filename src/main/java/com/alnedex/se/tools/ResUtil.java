/*
 * Resolves resource ids by field name through reflection over a generated R class.
 */
package com.alnedex.se.tools;

public class ResUtil {

    /**
     * Looks a resource id up by field name in an R class, e.g. R.drawable.class and
     * "interest_keji". Returns 0 when there is no such field.
     */
    public static int getResIdByString(Class<?> rClass, String name) {
        try {
            return rClass.getField(name).getInt(null);
        } catch (Exception e) {
            LogTools.e("ResUtil", "no resource " + name);
            return 0;
        }
    }
}
