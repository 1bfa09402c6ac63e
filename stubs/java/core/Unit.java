/*
 * Stand-in for Kotlin's kotlin.Unit under the package name the project imports.
 */
package core;

public final class Unit {

    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }
}
