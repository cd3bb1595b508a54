package com.h2m.goal.manager;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. It keeps Glide's default options; com.bumptech.glide.GeneratedAppGlideModuleImpl
 * delegates to it and makes Glide hand out {@link GlideRequests}.
 */
@GlideModule
public final class GoalGlideModule extends AppGlideModule {
}
