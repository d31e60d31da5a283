package com.dradalia.runtime;

import static com.dradalia.runtime.OsgiRuntime.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dradalia.stubs.licenseservices.LicenseServiceStandIn;

import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The licence manager of an install without a licence, inside the framework, its online service the stand-in. */
class LicenseInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    private static final String LICENSE = "com.dradalia.treeagepro.license";

    @Test
    void unlicensedInstallAnswersViewerAndActivationIsRefused() throws Exception {
        try (var service = new LicenseServiceStandIn(0)) {
            System.setProperty("com.dradalia.allowLSLocationOverride", "true");
            System.setProperty("com.dradalia.LSLocation", service.url());
            OSGI.bundle(LICENSE).start();
            Class<?> manager = OSGI.loadClass(LICENSE, LICENSE + ".LicenseManager");
            // viewer: not licensed; no save, edit, print or analysis
            assertEquals(true, call(manager, "get", 107055336, new Object[0]));
            for (int gate : new int[] {77347073, 808475043, 492833477, 519796292, 654034075}) {
                assertEquals(false, call(manager, "get", gate, new Object[0]), "gate " + gate);
            }
            // Reflection wraps what the manager throws, so an unknown key shows up as the cause.
            var unknown = assertThrows(InvocationTargetException.class, () -> call(manager, "get", 1, new Object[0]));
            assertInstanceOf(InvalidParameterException.class, unknown.getCause());

            Object instance = call(manager, "getManager");
            call(instance, "setLicenseNumber", "abcd1234efgh5678");
            assertThrows(InvocationTargetException.class, () -> call(instance, "internetAuthorization"));
            // Checking the requests proves that the refusal came after the service was asked.
            assertFalse(service.requests().isEmpty(), "the activation reached the online service");
            // The refused activation leaves the install unlicensed.
            assertEquals(false, call(manager, "get", 77347073, new Object[0]));
        }
    }
}
