package zip.model;

import java.util.ArrayList;

/**
 * Mutable state holder for offsets, sizes, buffers, a password, a decrypter, entry metadata, a
 * record list, and status and error fields. It performs no computation: every member apart from
 * the constructor is a getter or setter over one field. Keeping the values consistent with each
 * other, such as currentOffset against startOffset and endOffset, is left to callers.
 */
public class ZipModel
{
    private long startOffset;
    /**
     * Held apart from buffer: setBuffer does not update it, so the two match only if callers set
     * both.
     */
    private int bufferSize;
    /**
     * This array, like buffer and extraData, is stored and returned by reference, so callers share
     * one array instead of copies.
     */
    private byte[] localHeader;
    /**
     * totalSize is an int while size is a long, so values above 2147483647 fit only in size.
     */
    private int totalSize;
    private byte[] buffer;
    private long endOffset;
    private int compressionLevel;
    private int splitIndex;
    private String fileName;
    private byte[] extraData;
    private boolean finished;
    private ZipDecrypter decrypter;
    /**
     * The password array is kept by reference, so clearing the caller's array, or the one returned
     * by getPassword, clears the one held here.
     */
    private char[] password;
    /**
     * A raw ArrayList, so the element type is unchecked and readers must cast whatever was stored.
     */
    private ArrayList records;
    private int entryIndex;
    /**
     * Null until setEntryMeta runs; a fresh ZipEntryMeta holds -1 in each numeric field.
     */
    private ZipEntryMeta entryMeta;
    /**
     * encrypted, finished, complete and headerFound are independent, so setting one changes none
     * of the others.
     */
    private boolean encrypted;
    private int lastError;
    private boolean complete;
    private int blockSize;
    private long size;
    private boolean headerFound;
    /**
     * Like startOffset and endOffset, a long; nothing here keeps it inside the range those two
     * give.
     */
    private long currentOffset;
    
    public ZipModel() {
        // lastError starts at -1 instead of 0. The two offsets are set to 0, which matches Java's
        // default, and every other field keeps its default of 0, false or null.
        this.lastError = -1;
        this.currentOffset = 0L;
        this.startOffset = 0L;
    }
    
    public int getBlockSize() {
        return this.blockSize;
    }
    
    public byte[] getBuffer() {
        return this.buffer;
    }
    
    public int getBufferSize() {
        return this.bufferSize;
    }
    
    public int getCompressionLevel() {
        return this.compressionLevel;
    }
    
    public ZipDecrypter getDecrypter() {
        return this.decrypter;
    }
    
    public long getCurrentOffset() {
        return this.currentOffset;
    }
    
    public ZipEntryMeta getEntryMeta() {
        return this.entryMeta;
    }
    
    public long getEndOffset() {
        return this.endOffset;
    }
    
    public int getTotalSize() {
        return this.totalSize;
    }
    
    public int getEntryIndex() {
        return this.entryIndex;
    }
    
    public byte[] getExtraData() {
        return this.extraData;
    }
    
    public String getFileName() {
        return this.fileName;
    }
    
    public int getLastError() {
        return this.lastError;
    }
    
    public byte[] getLocalHeader() {
        return this.localHeader;
    }
    
    public char[] getPassword() {
        return this.password;
    }
    
    public ArrayList getRecords() {
        return this.records;
    }
    
    public int getSplitIndex() {
        return this.splitIndex;
    }
    
    public long getSize() {
        return this.size;
    }
    
    public long getStartOffset() {
        return this.startOffset;
    }
    
    public boolean isComplete() {
        return this.complete;
    }
    
    public boolean isEncrypted() {
        return this.encrypted;
    }
    
    public boolean isFinished() {
        return this.finished;
    }
    
    public boolean isHeaderFound() {
        return this.headerFound;
    }
    
    public void setBlockSize(final int blockSize) {
        this.blockSize = blockSize;
    }
    
    public void setBuffer(final byte[] buffer) {
        this.buffer = buffer;
    }
    
    public void setBufferSize(final int bufferSize) {
        this.bufferSize = bufferSize;
    }
    
    public void setComplete(final boolean complete) {
        this.complete = complete;
    }
    
    public void setCompressionLevel(final int compressionLevel) {
        this.compressionLevel = compressionLevel;
    }
    
    public void setCurrentOffset(final long currentOffset) {
        this.currentOffset = currentOffset;
    }
    
    public void setDecrypter(final ZipDecrypter decrypter) {
        this.decrypter = decrypter;
    }
    
    public void setEncrypted(final boolean encrypted) {
        this.encrypted = encrypted;
    }
    
    public void setEndOffset(final long endOffset) {
        this.endOffset = endOffset;
    }
    
    public void setEntryIndex(final int entryIndex) {
        this.entryIndex = entryIndex;
    }
    
    public void setEntryMeta(final ZipEntryMeta entryMeta) {
        this.entryMeta = entryMeta;
    }
    
    public void setExtraData(final byte[] extraData) {
        this.extraData = extraData;
    }
    
    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }
    
    public void setFinished(final boolean finished) {
        this.finished = finished;
    }
    
    public void setHeaderFound(final boolean headerFound) {
        this.headerFound = headerFound;
    }
    
    public void setLastError(final int lastError) {
        this.lastError = lastError;
    }
    
    public void setLocalHeader(final byte[] localHeader) {
        this.localHeader = localHeader;
    }
    
    public void setPassword(final char[] password) {
        this.password = password;
    }
    
    public void setRecords(final ArrayList records) {
        this.records = records;
    }
    
    public void setSize(final long size) {
        this.size = size;
    }
    
    public void setSplitIndex(final int splitIndex) {
        this.splitIndex = splitIndex;
    }
    
    public void setStartOffset(final long startOffset) {
        this.startOffset = startOffset;
    }
    
    public void setTotalSize(final int totalSize) {
        this.totalSize = totalSize;
    }
}
