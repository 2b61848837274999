/*
 * Stand-in for the small Option library (com.gu.option) that net.rdrei.android.dirchooser 3.2
 * links against at run time, which no registry serves here: the function type that
 * Option.foreach runs; the chooser's listeners implement apply(T).
 */
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
