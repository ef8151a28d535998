/*
 * Declares one callback that receives a request name, a BlockParcel result and an extra Bundle.
 */
package com.elbeto.client.httpservice.aidl;

import android.os.Bundle;

/**
 * 用于通用服务接口的回调接口
 */
public interface ICallBack {

    public abstract void onResult(String requestname, BlockParcel blockParcel, Bundle extras);

}
