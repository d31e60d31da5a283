// Prints the version of the installed Excel, e.g. "16.0". Run by OSUtilities.getExcelVersion as
// cscript util.js //E:javascript //Nologo, which reads standard output. Without Excel the object
// cannot be created, the script ends with an error and the caller reads no version.
var excel = new ActiveXObject("Excel.Application");
WScript.Echo(excel.Version);
excel.Quit();
