/*
 * Holds static state shared by the export screens: format names, per-field on/off flags, the
 * chosen field names and selected contact data.
 */
package com.tordario.contactkit;

import java.util.ArrayList;

public class Constant
{
	static String CSV="CSV";
    static String VCARD="Vcard";
    static String GMAIL="Gmail";
    public static boolean[] onOff={true, true,true, true, true, true, true, true, true, true, true};// one flag per entry of Advanced.field
    public static  ArrayList<String> contact_data =  new ArrayList<String>();
    public static  ArrayList<String> field_list =  new ArrayList<String>();
}
