// Stand-in for mapsforge 0.5 FileOpenResult: whether a map file could be opened, and why not.
package org.mapsforge.map.reader.header;

public class FileOpenResult {
    public static final FileOpenResult SUCCESS = new FileOpenResult(null);
    private final String errorMessage;

    public FileOpenResult(String errorMessage) { this.errorMessage = errorMessage; }

    public boolean isSuccess() { return errorMessage == null; }

    public String getErrorMessage() { return errorMessage; }
}
