/*
 * Rewrites an ini file's JVM arguments after its -vmargs line, taking path, heap size in MB and a
 * flag from main's arguments: the -Xmx line is set to the given size, and the
 * experimental-features property is set or removed. editIni returns true and writes the file
 * whenever -vmargs is found, even if the text ends up unchanged.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IniEditor
{

    private IniEditor()
    {
        // intentionally empty
    }

    public static void main(String[] args) throws Exception
    {
        editIni(args[0], Integer.parseInt(args[1]), Boolean.parseBoolean(args[2]));
    }

    static String iniContent(String iniPath) throws IOException
    {
        return Files.readString(Path.of(iniPath));
    }

    static boolean editIni(String iniPath, int xmxMb, boolean enableExperimentalFeatures) throws IOException
    {
        String content = iniContent(iniPath);
        boolean changed = false;

        // Group 1 keeps everything up to an existing -Xmx line and group 3 what follows it; with
        // xmxMb 2048, "-vmargs\n-Xmx512m\n-Da" becomes "-vmargs\n-Xmx2048m\n-Da", and when there
        // is no -Xmx line one is appended at the end.
        Matcher matcher = Pattern.compile("(.*-vmargs.*?)(\n-Xmx[^\\n]*(.*))?$", Pattern.DOTALL)
                .matcher(content);
        if (matcher.find())
        {
            content = matcher.group(1) + "\n-Xmx" + xmxMb + "m" + (matcher.group(3) == null ? "" : matcher.group(3));
            changed = true;
        }

        // Same shape: an existing property line is replaced with =true, or dropped when the flag
        // is false.
        matcher = Pattern.compile("(.*-vmargs.*?)(\n" + Pattern.quote("-Dcom.dradalia.enableExperimentalFeatures") + "=[^\\n]*(.*))?$",
                Pattern.DOTALL).matcher(content);
        if (matcher.find())
        {
            content = matcher.group(1) + (enableExperimentalFeatures ? "\n-Dcom.dradalia.enableExperimentalFeatures=true" : "")
                    + (matcher.group(3) == null ? "" : matcher.group(3));
            changed = true;
        }

        if (changed)
        {
            Files.writeString(Path.of(iniPath), content);
        }
        return changed;
    }
}
