package com.ellebex.ellebex.models;

/**
 * The envelope of every backend answer: status "success" or "error", a message, the data and
 * mCode (3: no minutes left).
 */
public class ServiceResult<T> {

    private String status;
    private String message;
    private T data;
    private int mCode;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public int getMCode() {
        return mCode;
    }
}
