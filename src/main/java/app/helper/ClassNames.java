/*
 * Returns the simple class name of the given object; a null argument throws NullPointerException.
 */
package app.helper;

public abstract class ClassNames
{
    public static String simpleNameOf(Object p_object)
    {
        return p_object.getClass().getSimpleName();
    }
}
