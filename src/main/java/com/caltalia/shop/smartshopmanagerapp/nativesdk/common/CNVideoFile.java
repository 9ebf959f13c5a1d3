/*
 * Holds the start and end time of one recording as two public long fields.
 */
package com.caltalia.shop.smartshopmanagerapp.nativesdk.common;

public class CNVideoFile {
    public long m_start_time;
    public long m_end_time;
    public CNVideoFile()
    {
    	
    }
}
