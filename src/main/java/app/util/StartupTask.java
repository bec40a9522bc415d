/*
 * Runs one of three startup jobs, chosen by kind. Kind 0, posted on the first frame, hands kind 1
 * to a fresh single-thread pool. Kind 1 writes the app profile through ProfileInstaller. Every
 * other kind (App uses 2) copies stored app locales to the platform LocaleManager once and then
 * sets AppDelegate.localesSynced. The jobs share only the Context and that static flag.
 */
package app.util;

import android.app.LocaleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import androidx.collection.ArraySet;
import androidx.core.os.LocaleListCompat;
import androidx.profileinstaller.ProfileInstaller;
import androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback;
import compat.AppDelegate;
import compat.AppDelegateImpl;
import storage.LocaleStorage;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class StartupTask implements Runnable {
    public final int kind;
    public final Context context;

    public StartupTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // With a core size of 0 the pool still starts one worker for this task. The zero
                // keep-alive lets that thread end once the queue is empty, so the write runs off
                // the main thread without leaving a thread behind.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new StartupTask(this.context, 1));
                return;
            case 1:
                // Mode 0 runs ProfileInstaller's diagnostics callbacks inline on this worker
                // thread.
                DirectExecutor directExecutor = new DirectExecutor(0);
                DiagnosticsCallback writeCallback = Profiles.DEFAULT_CALLBACK;
                ProfileInstaller.writeProfile(this.context, directExecutor, writeCallback);
                return;
            default:
                int sdk = Build.VERSION.SDK_INT;
                Context context = this.context;
                // Below API 33 there is no LocaleManager, so only the flag is set.
                if (sdk >= 33) {
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    PackageManager packageManager = context.getPackageManager();
                    // The enabled state of this component marks a finished migration. A component
                    // that was never set reports the default state, not ENABLED, so the first run
                    // enters this block.
                    if (packageManager.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        LocaleListCompat locales;
                        if (Build.VERSION.SDK_INT >= 33) {
                            // The first delegate that still has a context decides the current app locales
                            locales = LocaleListCompat.getEmptyLocaleList();
                            ArraySet<WeakReference<AppDelegate>> delegates = AppDelegate.activeDelegates;
                            Iterator<WeakReference<AppDelegate>> iterator = delegates.iterator();
                            while (iterator.hasNext()) {
                                AppDelegate delegate = iterator.next().get();
                                if (delegate == null) {
                                    continue;
                                }
                                Context delegateContext = ((AppDelegateImpl) delegate).context;
                                if (delegateContext == null) {
                                    continue;
                                }
                                Object localeManager = delegateContext.getSystemService("locale");
                                if (localeManager != null) {
                                    LocaleList list = ((LocaleManager) localeManager).getApplicationLocales();
                                    locales = LocaleListCompat.wrap(list);
                                }
                                // The loop stops at the first delegate that has a context, even
                                // when no LocaleManager comes back, which leaves the list empty.
                                break;
                            }
                        } else {
                            locales = AppDelegate.requestedLocales == null ? LocaleListCompat.getEmptyLocaleList() : AppDelegate.requestedLocales;
                        }
                        // The tags saved by LocaleStorage are applied only when the platform holds
                        // no app locales, so a choice already made through the system is kept.
                        if (locales.isEmpty()) {
                            String tags = LocaleStorage.readStoredTags(context);
                            Object localeService = context.getSystemService("locale");
                            if (localeService != null) {
                                ((LocaleManager) localeService).setApplicationLocales(LocaleList.forLanguageTags(tags));
                            }
                        }
                        // Enabling with DONT_KILL_APP keeps the process alive and makes later runs
                        // skip the whole block.
                        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                }
                // The flag is set on every path, including below API 33 and after an earlier
                // migration, so App does not start this thread again in the same process.
                AppDelegate.localesSynced = true;
                return;
        }
    }
}
