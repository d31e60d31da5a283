// Prints 1 when a process named by the first argument runs, else 0.
// Run as: cscript //E:javascript //Nologo process.js <process name> check
var name = WScript.Arguments(0);
var processes = GetObject("winmgmts:\\\\.\\root\\cimv2").ExecQuery("SELECT * FROM Win32_Process WHERE Name = '" + name + "'");
WScript.Echo(processes.Count > 0 ? "1" : "0");
