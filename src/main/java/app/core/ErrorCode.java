/*
 * Error kinds, each carrying a fixed numeric string returned by getCode, from "1" for
 * NoRequiredParam to "4" for BadParam.
 */
package app.core;

public enum ErrorCode {
    NoRequiredParam("1"),
    PackageNameEmpty("2"),
    UnexpectedNull("3"),
    BadParam("4");

    public final String code;

    ErrorCode(String code) {
        this.code = code;
    }

    public final String getCode() {
        return this.code;
    }
}
