package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;

import compat.AppDelegate;
import compat.AppDelegateImpl;
import compat.LocaleListHelper;
import compat.LocaleManagerHelper;
import core.WriteCallback;
import locale.Locales;
import locale.PlatformLocales;
import sets.CompactSet;
import sets.CompactSetIterator;
import storage.LocaleStorage;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class StartupTask implements Runnable {
    public final int kind;
    public final Context context;

    public StartupTask(Context context, int i) {
        this.kind = i;
        this.context = context;
    }

    @Override
    public final void run() {
        // Kind 0 moves the work onto a background thread as kind 1; kind 1 writes profiles
        // synchronously; any other kind syncs app locales.
        switch (this.kind) {
            case 0:
                // Core size 0 with an unbounded queue still starts one thread for the first task,
                // and it may exit once idle.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new StartupTask(this.context, 1));
                return;
            case 1:
                DirectExecutor directExecutor = new DirectExecutor(0);
                WriteCallback writeCallback = Profiles.DEFAULT_CALLBACK;
                Profiles.write(this.context, directExecutor, writeCallback, false);
                return;
            default:
                int i = Build.VERSION.SDK_INT;
                Context context = this.context;
                if (i >= 33) {
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    PackageManager packageManager = context.getPackageManager();
                    // A component state other than 1 means the one-time locale migration has not
                    // run yet; enabling it afterwards keeps this from repeating.
                    if (packageManager.getComponentEnabledSetting(componentName) != 1) {
                        Locales locales;
                        if (Build.VERSION.SDK_INT >= 33) {
                            // The first delegate that still has a context decides the current app locales
                            locales = Locales.EMPTY;
                            CompactSet delegates = AppDelegate.activeDelegates;
                            CompactSetIterator iterator = new CompactSetIterator(delegates);
                            while (iterator.hasNext()) {
                                AppDelegate delegate = (AppDelegate) ((WeakReference) iterator.next()).get();
                                if (delegate == null) {
                                    continue;
                                }
                                Context delegateContext = ((AppDelegateImpl) delegate).context;
                                if (delegateContext == null) {
                                    continue;
                                }
                                Object localeManager = delegateContext.getSystemService("locale");
                                if (localeManager != null) {
                                    LocaleList list = LocaleManagerHelper.getApplicationLocales(localeManager);
                                    locales = new Locales(new PlatformLocales(list));
                                }
                                // The loop stops at the first live delegate even without a locale
                                // service, leaving locales empty.
                                break;
                            }
                        } else {
                            locales = AppDelegate.requestedLocales == null ? Locales.EMPTY : AppDelegate.requestedLocales;
                        }
                        // Stored tags are pushed to the platform only when it reports no app
                        // locales, so a platform setting is never overwritten.
                        if (locales.list.isEmpty()) {
                            String string = LocaleStorage.readStoredTags(context);
                            Object systemService = context.getSystemService("locale");
                            if (systemService != null) {
                                LocaleManagerHelper.setApplicationLocales(systemService, LocaleListHelper.forLanguageTags(string));
                            }
                        }
                        packageManager.setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // Set on every path, including API levels below 33 where nothing is synced.
                AppDelegate.localesSynced = true;
                return;
        }
    }
}
