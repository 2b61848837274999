/*
 * Stand-in for the small Option library (com.gu.option) that net.rdrei.android.dirchooser 3.2
 * links against at run time, which no registry serves here. Only the members that library's
 * DirectoryChooserFragment calls: none(), some(T), option(T), get() and foreach(UnitFunction).
 */
package com.gu.option;

import java.util.NoSuchElementException;

public class Option<T> {
    private final T value;

    private Option(T value) {
        this.value = value;
    }

    /** An empty option. */
    public static <T> Option<T> none() {
        return new Option<T>(null);
    }

    /** An option holding a value that must not be null. */
    public static <T> Option<T> some(T value) {
        if (value == null) {
            throw new NullPointerException("some(null)");
        }
        return new Option<T>(value);
    }

    /** Empty for null, otherwise holding the value. */
    public static <T> Option<T> option(T value) {
        return new Option<T>(value);
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("get() on an empty Option");
        }
        return value;
    }

    /** Runs the function on the value, if there is one. */
    public void foreach(UnitFunction<? super T> function) {
        if (value != null) {
            function.apply(value);
        }
    }
}
