/*
 * Declares callbacks for reporting decoding progress, a decoded code with its decoder id and type,
 * and the end of decoding.
 */
package fi.elratix.upcode;

public interface DecodeListener {
	
	public void onProgress(float aProgress,int aTotalTime);
	public void onCodeDecoded(UpCodeEngineThreaded aEngineThread,int aDecoderId,String aCodeType,UpCodeDecodeInformation aDecodingInfo);
	public void onDecodeFinished(UpCodeDecodeInformation aDecodingInfo);

}
