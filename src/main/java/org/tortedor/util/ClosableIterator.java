package org.tortedor.util;

import java.util.Iterator;

/**
 * An iterator whose user can end the iteration early with close().
 *
 * @param <T> element type
 */
public interface ClosableIterator<T> extends Iterator<T>, Closable {
}
