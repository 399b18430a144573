@echo off
rem Starts the installer: Setup.bat [-s] [-p:<answers file>]
cd /d "%~dp0"
set JAVA=java
if not "%JAVA_HOME%"=="" set JAVA="%JAVA_HOME%\bin\java"
%JAVA% -cp ..\..\lib\BaseInstaller.jar;..\..\lib\WinRegistry.jar com.branerix.install.MainProgram %*
