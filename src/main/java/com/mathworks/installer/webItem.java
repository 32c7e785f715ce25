package com.mathworks.installer;

import java.util.StringTokenizer;

// class for objects that are contained in a web array.
// this class simulates a product item.
// this class is simply to hold all the info together.

final class webItem
{
    private int productNo; // number of the product

    // name of item; '_' in the source text
    // is replaced with ' '
    private String Name;

    //version number
    private String version;

    // true once all three entries were read
    boolean isValid = false;

    webItem(String tempStr)
    {
        // this object is made from a String.
        // it needs to separate into int, String, String
        StringTokenizer tok = new StringTokenizer(tempStr);

        // first number- convert to int
        // if there is a bomb
        try
        {
            productNo = (new Integer(tok.nextToken()).intValue());

        } // end try ()
        catch (Throwable t)
        {
            isValid = false;

            MessageBox.exception(t);

            return;
        } // end catch ()

        // now to the second, the name
        String tempToken;

        try
        {
            tempToken = new String(tok.nextToken());

        } // end try ()
        catch (Throwable t)
        {
            isValid = false;

            MessageBox.exception(t);

            return;
        } // end catch ()

        int where;
        if ((where = tempToken.indexOf("&")) > -1)
        {
            Name = tempToken.substring(0, Math.max(0, where - 2)) + " & " + tempToken.substring(Math.min(tempToken.length(), where + 2));
        } // end if ()

        Name = tempToken.replace('_', ' ');

        // now to stuff all VersionNo.
        try
        {
            version = new String(tok.nextToken());
            isValid = true;

        } // end try ()
        catch (Throwable t)
        {
            isValid = false;

            MessageBox.exception(t);
        } // end catch ()

    } // end constructor


/* *****************************************************************
   *
   *                                     -getNumber()
   *                                     -getName()
   *                                     -getVersion()
   *
   *
   ***************************************************************** */

    int
    getNumber()
    {
        return productNo;
    } // end getNumber()

    String
    getName()
    {
        return Name;
    } // end getName()

    String
    getVersion()
    {
        return version;
    } // end getVersion()

} // end class webItem
