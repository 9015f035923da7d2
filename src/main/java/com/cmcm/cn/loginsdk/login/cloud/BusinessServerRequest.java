package com.cmcm.cn.loginsdk.login.cloud;

import com.google.gson.m;

import d.b.g_2;

import g.c.a_2;
import g.c.k;
import g.c.o;

import okhttp3.RequestBody;

/**
 * Declares the user sync call; the body is a prebuilt RequestBody.
 */
public interface BusinessServerRequest {

    @k(a = "Content-Type: application/json")
    @o(a = "/v1/users/sync")
    g_2<m> syncInfoToBusiness(@a_2 RequestBody body);
}
