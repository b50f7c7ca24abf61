/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 * Values are read from the REFERENCE_VALUE and LIST_ELEMENT tables of stubs/schema.sql.
 */
package net.sf.taverna.t2.reference;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import net.sf.taverna.t2.invocation.InvocationContext;
import net.sf.taverna.t2.reference.impl.IdentifiedArrayList;
import net.sf.taverna.t2.reference.impl.SqlQuery;

/**
 * Resolves references to the values stored in the provenance database.
 */
public class ReferenceService {

    private final DataSource dataSource;

    public ReferenceService(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * @param id the reference to resolve
     * @param ensureTypes kinds of reference wanted; values are given as stored, so it is not used
     * @param context the context the value was made in
     * @return a ReferenceSet for a single value, an IdentifiedArrayList of the resolved elements
     *         for a list
     */
    public Identified resolveIdentifier(T2Reference id,
            Set<Class<ExternalReferenceSPI>> ensureTypes, InvocationContext context) {
        try {
            List<Identified> found = SqlQuery.list(dataSource,
                    "SELECT isList, stringValue, bytesValue FROM REFERENCE_VALUE WHERE referenceId = ?",
                    row -> row.getBoolean(1) ? resolveList(id, context)
                            : asReferenceSet(row.getString(2), row.getBytes(3)),
                    id.toString());
            if (found.isEmpty()) {
                throw new IllegalArgumentException("No value stored for reference '" + id + "'.");
            }
            return found.get(0);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read reference '" + id + "'.", e);
        }
    }

    private IdentifiedArrayList<Identified> resolveList(T2Reference id, InvocationContext context)
            throws SQLException {
        IdentifiedArrayList<Identified> elements = new IdentifiedArrayList<>();
        for (String elementId : SqlQuery.list(dataSource,
                "SELECT elementId FROM LIST_ELEMENT WHERE listId = ? ORDER BY elementIndex",
                row -> row.getString(1), id.toString())) {
            elements.add(resolveIdentifier(new T2Reference(elementId), null, context));
        }
        return elements;
    }

    private static ReferenceSet asReferenceSet(String text, byte[] bytes) {
        if (text != null) {
            return new ReferenceSet(Collections.singleton(new StoredValue<>(text, String.class,
                    text.getBytes(StandardCharsets.UTF_8).length)));
        }
        if (bytes != null) {
            return new ReferenceSet(Collections.singleton(new StoredValue<>(bytes, byte[].class,
                    bytes.length)));
        }
        return new ReferenceSet(Collections.<ExternalReferenceSPI> emptySet());
    }

    /**
     * A value read from the database.
     */
    private static class StoredValue<T> implements ValueCarryingExternalReference<T> {

        private final T value;
        private final Class<T> valueType;
        private final long size;

        StoredValue(T value, Class<T> valueType, long size) {
            this.value = value;
            this.valueType = valueType;
            this.size = size;
        }

        @Override
        public T getValue() {
            return value;
        }

        @Override
        public Class<T> getValueType() {
            return valueType;
        }

        @Override
        public Long getApproximateSizeInBytes() {
            return size;
        }
    }
}
