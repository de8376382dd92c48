/*
 * Holds six references side by side: the decrypter and progressMonitor fields, whose types are
 * declared in net.lingala.zip4j, plus a ZipHeaderReader, a ZipModel, a FileOutputStream and
 * ZipParameters. Each is stored and returned by reference with no null checks, so every field
 * reads null until its setter runs. The class never opens, flushes or closes the stream, so
 * whoever sets it must close it.
 */
package zip.model;

import java.io.FileOutputStream;

public class ZipExtractContext
{
    private net.lingala.zip4j.crypto.c_2 decrypter;
    private ZipHeaderReader headerReader;
    private ZipModel model;
    private FileOutputStream outputStream;
    private net.lingala.zip4j.unzip.d_2 progressMonitor;
    private ZipParameters zipParameters;
    
    public net.lingala.zip4j.crypto.c_2 getDecrypter() {
        return this.decrypter;
    }
    
    public ZipHeaderReader getHeaderReader() {
        return this.headerReader;
    }
    
    public ZipModel getModel() {
        return this.model;
    }
    
    public FileOutputStream getOutputStream() {
        return this.outputStream;
    }
    
    /**
     * The accessor pair is named Parameters while the field is zipParameters.
     */
    public ZipParameters getParameters() {
        return this.zipParameters;
    }
    
    public net.lingala.zip4j.unzip.d_2 getProgressMonitor() {
        return this.progressMonitor;
    }
    
    public void setDecrypter(final net.lingala.zip4j.crypto.c_2 decrypter) {
        this.decrypter = decrypter;
    }
    
    public void setHeaderReader(final ZipHeaderReader headerReader) {
        this.headerReader = headerReader;
    }
    
    public void setModel(final ZipModel model) {
        this.model = model;
    }
    
    public void setOutputStream(final FileOutputStream outputStream) {
        this.outputStream = outputStream;
    }
    
    public void setParameters(final ZipParameters zipParameters) {
        this.zipParameters = zipParameters;
    }
    
    public void setProgressMonitor(final net.lingala.zip4j.unzip.d_2 progressMonitor) {
        this.progressMonitor = progressMonitor;
    }
}
