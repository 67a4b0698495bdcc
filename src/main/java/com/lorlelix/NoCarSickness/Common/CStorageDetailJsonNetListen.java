/*
 * Callback told the URL whose report has just been cached.
 */
package com.lorlelix.NoCarSickness.Common;

public interface CStorageDetailJsonNetListen
{
    void OnDataRecv(String URL);

}
