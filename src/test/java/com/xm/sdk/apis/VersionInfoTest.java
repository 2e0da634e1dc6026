/*
 * Checks that CameraSessionClient.getLocalVersionName joins the package name, versionName and
 * versionCode with slashes, and gives "" for a null context. It also checks the fixed string
 * returned by getVersion.
 */
package com.xm.sdk.apis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionInfoTest {

    @Test
    public void localVersionNameJoinsPackageVersionNameAndCode() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable PackageInfo lets the test set the version fields that
        // getLocalVersionName reads back through the package manager.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "2.4.1";
        info.versionCode = 241;

        assertEquals(app.getPackageName() + "/2.4.1/241", CameraSessionClient.getLocalVersionName(app));
        assertEquals("", CameraSessionClient.getLocalVersionName(null));
        assertEquals("1.3.1-20210125", new CameraSessionClient().getVersion());
    }
}
