// Installs the add-in workbook tpaddin.xlam of this folder in Excel. Run by AddinInstaller (through
// runas.js) as cscript install-addin.js //B //E:javascript <log file>, in this folder. Each log line is a
// key of InstallerMessages; the wizard shows it, a line starting "err." marks a failure, "quit" ends.
var fso = new ActiveXObject("Scripting.FileSystemObject");
var dir = fso.GetParentFolderName(WScript.ScriptFullName);
var log = fso.CreateTextFile(fso.BuildPath(dir, WScript.Arguments.Item(0)), true);
log.WriteLine("msg.start");
var excel = null;
try {
	excel = new ActiveXObject("Excel.Application");
} catch (e) {
	log.WriteLine("msg.noExcel");
}
if (excel != null) {
	try {
		// an add-in can only be added while a workbook is open; Add copies the file to the add-ins folder
		excel.Workbooks.Add();
		var addin = excel.AddIns.Add(fso.BuildPath(dir, "tpaddin.xlam"), true);
		log.WriteLine("msg.addinCopied");
		addin.Installed = true;
		log.WriteLine("msg.addinInstalled");
	} catch (e) {
		log.WriteLine("err.addin");
		log.WriteLine("Error: " + e.message);
	}
	excel.Quit();
}
log.WriteLine("quit");
log.Close();
