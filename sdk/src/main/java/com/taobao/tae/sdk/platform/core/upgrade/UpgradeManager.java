/*
 * Declares the SDK upgrade steps: fetch remote version info, download the package to a file, unzip
 * it after an optional callback check, then write a success marker.
 */
package com.taobao.tae.sdk.platform.core.upgrade;

import com.taobao.tae.sdk.platform.core.upgrade.vo.CheckVersion;
import com.taobao.tae.sdk.platform.core.upgrade.vo.DownLoadResult;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** sdk升级管理器 */
public interface UpgradeManager {
    public CheckVersion checkVersion();

    public DownLoadResult downloadUpgradePackage(@Nonnull final String downloadURL);

    public boolean unZipUpgradePackage(@Nonnull final File upgradeFile,@Nullable UnZipCallBack callBack);

    public boolean markSuccess();
}
