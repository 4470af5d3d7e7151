' Makes a shortcut (.lnk) in the user's Start-menu programs folder.
' Usage: wscript.exe makeshortcut.vbs /target:<exe> /icon:<icon> /shortcut:<name> [/subdir1:false]
' The shortcut goes in a sub folder named as the Linux menu (SDK), or in the programs folder itself
' with /subdir1:false.
Option Explicit
Dim shell, fso, args, folder, link
Set shell = CreateObject("WScript.Shell")
Set fso = CreateObject("Scripting.FileSystemObject")
Set args = WScript.Arguments.Named

folder = shell.SpecialFolders("Programs")
If LCase(args.Item("subdir1")) <> "false" Then
	folder = fso.BuildPath(folder, "SDK")
	If Not fso.FolderExists(folder) Then fso.CreateFolder(folder)
End If

Set link = shell.CreateShortcut(fso.BuildPath(folder, args.Item("shortcut") & ".lnk"))
link.TargetPath = args.Item("target")
link.IconLocation = args.Item("icon")
link.WorkingDirectory = fso.GetParentFolderName(args.Item("target"))
link.Save
