package com.vmware.o11n.licensing;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.vmware.licensecheck.DLFPathFactory;
import com.vmware.licensecheck.DormantLicense;
import com.vmware.licensecheck.LicenseChecker;
import com.vmware.licensecheck.SerialNumChecker;

/**
 * Entry point to the licensing library: hands out its checkers and DLF factories behind the
 * interfaces of this package (see {@link DefaultInvocationHandler}).
 */
public class LicensingFactory {

    private static final Logger log = LoggerFactory.getLogger(LicensingFactory.class);

    private static final LicensingFactory instance = new LicensingFactory();

    private LicensingFactory() {
    }

    public static LicensingFactory getInstance() {
        return instance;
    }

    /**
     * @return a checker with an empty state
     */
    public ILicenseChecker getLicenseChecker() {
        return wrap(ILicenseChecker.class, new LicenseChecker());
    }

    /**
     * @param state state saved from an earlier checker (see {@link ILicenseChecker#getState()}),
     *            may be null
     */
    public ILicenseChecker getLicenseChecker(String state) {
        return wrap(ILicenseChecker.class, new LicenseChecker(state));
    }

    /**
     * @param path a DLF location: a directory, a DLF file or a zip file, with or without one of the
     *            library prefixes (dir://, dirs://, file://, zip://)
     */
    public IDLFFactory getDlfFactory(String path) {
        return wrap(IDLFFactory.class, createPathFactory(path));
    }

    /**
     * @param paths the DLF locations to use together (see {@link #getDlfFactory(String)})
     */
    public IDLFFactory getDlfFactory(List<String> paths) {
        Vector<DLFPathFactory> factories = new Vector<DLFPathFactory>();
        for (String path : paths) {
            factories.add(createPathFactory(path));
        }
        return wrap(IDLFFactory.class, new CompositeDLFFactory(factories));
    }

    public SerialNumberChecker getSerialNumberChecker() {
        return wrap(SerialNumberChecker.class, new SerialNumChecker());
    }

    private static DLFPathFactory createPathFactory(String path) {
        try {
            return new DLFPathFactory(toLocation(path), null, null);
        } catch (com.vmware.licensecheck.DLFException e) {
            throw new DLFException(e.getMessage(), e, null, e.getErrorCode());
        }
    }

    private static String toLocation(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith(DLFPathFactory.PATH_DIRLOCATION_PREFIX)
                || path.startsWith(DLFPathFactory.PATH_DIRSLOCATION_PREFIX)
                || path.startsWith(DLFPathFactory.PATH_FILELOCATION_PREFIX)
                || path.startsWith(DLFPathFactory.PATH_ZIPLOCATION_PREFIX)) {
            return path;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            return DLFPathFactory.PATH_DIRLOCATION_PREFIX + path;
        }
        if (path.toLowerCase().endsWith(".zip")) {
            return DLFPathFactory.PATH_ZIPLOCATION_PREFIX + path;
        }
        return DLFPathFactory.PATH_FILELOCATION_PREFIX + path;
    }

    @SuppressWarnings("unchecked")
    private static <T> T wrap(Class<T> type, Object target) {
        return (T) Proxy.newProxyInstance(LicensingFactory.class.getClassLoader(), new Class[] { type },
                new DefaultInvocationHandler(target));
    }

    /**
     * DLFs of several locations; every location is read and validated by its own path factory.
     */
    private static class CompositeDLFFactory implements com.vmware.licensecheck.IDLFFactory {

        private final Vector<DLFPathFactory> factories;

        CompositeDLFFactory(Vector<DLFPathFactory> factories) {
            this.factories = factories;
        }

        @Override
        public Vector<DormantLicense> getDLFList() throws com.vmware.licensecheck.DLFException {
            Vector<DormantLicense> result = new Vector<DormantLicense>();
            for (DLFPathFactory factory : factories) {
                try {
                    result.addAll(factory.getDLFList());
                } catch (com.vmware.licensecheck.DLFException e) {
                    log.debug("No valid DLF: " + e.getMessage());
                }
            }
            if (result.isEmpty()) {
                throw new com.vmware.licensecheck.DLFException(
                        com.vmware.licensecheck.DLFException.ERRORCODE_NO_DLF, "No valid DLFs found");
            }
            return result;
        }
    }
}
