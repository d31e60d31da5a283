// Runs install-addin.js with administrator rights (the UAC prompt), passing the log file name on.
// Run by AddinInstaller as cscript runas.js //B //E:javascript <log file>, in this folder.
var fso = new ActiveXObject("Scripting.FileSystemObject");
var dir = fso.GetParentFolderName(WScript.ScriptFullName);
var shell = new ActiveXObject("Shell.Application");
shell.ShellExecute("cscript.exe", "\"" + fso.BuildPath(dir, "install-addin.js") + "\" //B //E:javascript " + WScript.Arguments.Item(0), dir, "runas", 0);
