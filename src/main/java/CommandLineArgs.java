/**
 * Holds six positional startup arguments, read once in the constructor and exposed through
 * getters: username, password, demo-account flag, auto-login flag, port file path and cache path.
 */
public class CommandLineArgs
{
    private String _username;

    public String getUsername()
    {
        return _username;
    }

    private String _password;

    public String getPassword()
    {
        return _password;
    }

    private boolean _isDemoAccount;

    public boolean isDemoAccount()
    {
        return _isDemoAccount;
    }

    private boolean _shouldAutoLogin;

    public boolean shouldAutoLogin()
    {
        return _shouldAutoLogin;
    }

    private String _portFilePath;

    public String getPortFilePath()
    {
        return _portFilePath;
    }

    private String _cachePath;

    public String getCachePath()
    {
        return _cachePath;
    }

    public CommandLineArgs(String[] args)
        throws Exception
    {
        // Any count other than exactly six throws before a field is set.
        if (args.length != 6)
        {
            throw new Exception("Unable to start because invalid number of arguments was specified.");
        }
        _username = args[0];
        _password = args[1];
        // Only "true" in any letter case gives true; other text, such as "yes" or "1", gives
        // false, and the same holds for the next flag.
        _isDemoAccount = !args[2].equalsIgnoreCase("true") ? false : true;
        _shouldAutoLogin = !args[3].equalsIgnoreCase("true") ? false : true;
        _portFilePath = args[4];
        _cachePath = args[5];
    }
}
