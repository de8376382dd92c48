/*
 * Pairs an HttpURLConnection with the byte offset its chunk starts at and the SoapHandler passed
 * in as its owner.
 */
package fi.elratix.plugin;

import java.net.HttpURLConnection;

public class ChunkConnection
    {
    public long startOffset;
    public HttpURLConnection connection;
    final SoapHandler owner;

    public ChunkConnection(SoapHandler clientHandler, long startOffset, HttpURLConnection httpUrlConnection)
	{
	this.owner = clientHandler;
	this.startOffset = startOffset;
	this.connection = httpUrlConnection;
	}

    }
