/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 */
package net.sf.taverna.t2.reference.impl;

import java.util.ArrayList;

import net.sf.taverna.t2.reference.Identified;

/**
 * A list value: its elements in order.
 *
 * @param <T> element type
 */
public class IdentifiedArrayList<T> extends ArrayList<T> implements Identified {

    private static final long serialVersionUID = 1L;
}
