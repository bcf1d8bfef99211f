/*
 * Looks up options of the form -Dname or -Dname=value in the argument array given to the
 * constructor: hasArg reports whether one is present and getArg returns its value.
 */
package com.dordavan.vpdesk.util;

public class AppliArgs
{
    String[] cmdArgs;

    public AppliArgs(String args[])
    {
        this.cmdArgs = args;
    }
    public boolean hasArg(String argname)
    {
       for (int i = 0; i < cmdArgs.length; i++)
            {
                String cmd = cmdArgs[i];
                // The prefix includes the '=', so asking for foo does not match -Dfoobar=1; the
                // first matching argument decides.
                if (cmd.startsWith("-D"+argname+"="))
                    {
                        return true;
                    }
                else if (cmd.equals("-D"+argname))
                {
                    return true;
                }
            }
       return false;
    }
     public String getArg(String argname)
     {
            for (int i = 0; i < cmdArgs.length; i++)
            {
                String cmd = cmdArgs[i];
                if (cmd.startsWith("-D"+argname+"="))
                    {
                        // Cuts at the first '=', so -Dkey=a=b yields a=b, while a bare -Dkey
                        // yields "true" and an absent one yields null.
                        return cmd.substring(cmd.indexOf("=")+1);
                    }
                else if (cmd.equals("-D"+argname))
                {
                    return "true";
                }
            }
            return null;
     }
    }
