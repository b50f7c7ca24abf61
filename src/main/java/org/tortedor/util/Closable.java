package org.tortedor.util;

/**
 * Something that can be ended early by its user.
 */
public interface Closable {

    /**
     * Ends this object's work.
     * 
     * @return whether closing succeeded
     */
    boolean close();
}
