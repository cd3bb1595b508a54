package com.h2m.goal.model.Response;

/**
 * The "result" part of every server reply: code 0 (Definition.ERR_SUCCESS) on success, otherwise
 * one of the Definition.ERR_ codes with a message.
 */
public class Result {
    public int code;
    public String msg;
}
