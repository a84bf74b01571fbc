package ch.dunes.vso.db.util;

import java.sql.DatabaseMetaData;

import org.hibernate.dialect.Dialect;
import org.hibernate.engine.jdbc.dialect.internal.StandardDialectResolver;
import org.hibernate.engine.jdbc.dialect.spi.DatabaseMetaDataDialectResolutionInfoAdapter;

/**
 * Hibernate helpers for the database setup.
 */
public final class HibernateUtil {

    private HibernateUtil() {
    }

    /**
     * The Hibernate dialect of the database described by the metadata, or null when Hibernate
     * does not know it.
     */
    public static Dialect resolveDialect(DatabaseMetaData metaData) {
        // The resolver works from the product name and version that the adapter reads from the
        // metadata.
        return StandardDialectResolver.INSTANCE.resolveDialect(new DatabaseMetaDataDialectResolutionInfoAdapter(metaData));
    }
}
