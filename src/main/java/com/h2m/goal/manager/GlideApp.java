/*
 * Forwards static calls to Glide and casts the request manager that Glide.with returns to
 * GlideRequests, so callers get the app's typed request builder from one entry point. The get,
 * cache directory, init and tearDown methods pass their arguments straight through.
 */
package com.h2m.goal.manager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Static entry point that forwards to {@link com.bumptech.glide.Glide Glide} and returns
 * {@code GlideRequests} instances.
 */
public final class GlideApp {
  /**
   * Private, so the class serves only as a holder of static methods.
   */
  private GlideApp() { }

  public static Glide get(Context context) {
    return Glide.get(context);
  }

  public static File getPhotoCacheDir(Context context) {
    return Glide.getPhotoCacheDir(context);
  }

  public static File getPhotoCacheDir(Context context, String cacheName) {
    return Glide.getPhotoCacheDir(context, cacheName);
  }

  public static void init(Context context, GlideBuilder builder) {
    Glide.init(context, builder);
  }

  @Deprecated
  public static void init(Glide glide) {
    Glide.init(glide);
  }

  /**
   * Glide.tearDown drops the shared Glide instance, so the next get or with call builds a new one.
   */
  public static void tearDown() {
    Glide.tearDown();
  }

  /**
   * The casts hold because Glide is set up to return GlideRequests (see
   * com.bumptech.glide.GeneratedAppGlideModuleImpl).
   */
  public static GlideRequests with(Context context) {
    return (GlideRequests) Glide.with(context);
  }

  public static GlideRequests with(Activity activity) {
    return (GlideRequests) Glide.with(activity);
  }

  public static GlideRequests with(FragmentActivity activity) {
    return (GlideRequests) Glide.with(activity);
  }

  @Deprecated
  public static GlideRequests with(Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  public static GlideRequests with(androidx.fragment.app.Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  /**
   * Glide picks the request scope from the view's host, so requests follow the lifecycle of the
   * Fragment or Activity that holds the view.
   */
  public static GlideRequests with(View view) {
    return (GlideRequests) Glide.with(view);
  }
}
