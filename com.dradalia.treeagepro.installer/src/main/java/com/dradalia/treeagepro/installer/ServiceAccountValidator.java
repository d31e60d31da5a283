/*
 * An IzPack validator that checks the chosen tls service account by installing and starting
 * tls-service.exe with it. The service is removed first and then reinstalled. Account type 1 uses
 * a plain install, and any other type passes -account with the name and password. A nonzero exit
 * from install or start fails validation. Stop is always run afterwards, and a failed validation
 * also removes the service again.
 */
package com.dradalia.treeagepro.installer;

import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.installer.DataValidator;

public class ServiceAccountValidator implements DataValidator {
    @Override
    public boolean getDefaultAnswer() {
        return false;
    }

    @Override
    public String getErrorMessageId() {
        return "tls.account.validation.error";
    }

    @Override
    public String getWarningMessageId() {
        return null;
    }

    @Override
    public Status validateData(InstallData data) {
        // The path is quoted and joined with a backslash, so it is a Windows path even when it
        // contains spaces.
        final String serviceExe = "\"" + data.getInstallPath() + "\\tls-service.exe\"";
        final String accountName = data.getVariable("tls.account.name");
        final String accountPassword = data.getVariable("tls.account.password");
        Status res = Status.OK;

        try {
            execWithWaiting(serviceExe, "remove");
            if (data.getVariable("tls.account.type").equals("1")) {
                if (execWithWaiting(serviceExe, "install") != 0) {
                    res = Status.ERROR;
                }
            } else {
                if (execWithWaiting(serviceExe, "install", "-account", accountName, accountPassword) != 0) {
                    res = Status.ERROR;
                }
            }

            if (execWithWaiting(serviceExe, "start") != 0) {
                res = Status.ERROR;
            }
        } catch (Exception ex) {
            res = Status.ERROR;
        } finally {
            execWithWaiting(serviceExe, "stop");
        }

        if (res == Status.ERROR) {
            execWithWaiting(serviceExe, "remove");
        }
        return res;
    }

    /**
     * Returns the process exit code. If starting or waiting throws, the result is 0, which callers
     * read as success.
     */
    int execWithWaiting(String... args) {
        try {
            return Runtime.getRuntime().exec(args).waitFor();
        } catch (Exception e) {
            return 0;
        }
    }
}
