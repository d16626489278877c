/*
 * Runs the startup environment checks. It first runs a build-type sentinel and then an Ali channel
 * sentinel, and each one throws on failure. Both selectors compare fixed string literals, so the
 * choice is settled in the code: ReleaseBuildSentinel, then AliOverseaProductionSentinel.
 */
package com.zennetra.picamera.envcheck;

import android.text.TextUtils;

public class EnvironmentChecker {

    public static void check() {
        // If the build-type check throws, the channel sentinel is never created or run.
        createBuildTypeSentinel().check();
        createAliChannelSentinel().check();
    }
    private static BuildTypeSentinel createBuildTypeSentinel() {
        // Only the second pair of literals is equal, so a ReleaseBuildSentinel is returned.
        if(TextUtils.equals("debug", "release")) {
            return new DebugBuildSentinel();
        }else if(TextUtils.equals("release", "release")) {
            return new ReleaseBuildSentinel();
        }else {
            throw new IllegalArgumentException("create BuildTypeSentinelInterface failed. unknown buildType: [aliOverseaProduction]");
        }
    }

    private static AliChannelSentinel createAliChannelSentinel() {
        // Only the fourth comparison matches, returning AliOverseaProductionSentinel. The final
        // throw is reached only if no pair is equal.
        if (TextUtils.equals("aliDevelopChannel", "aliOverseaProduction")) {
            return new AliDevelopChannelSentinel();
        } else if (TextUtils.equals("aliProductionChannel", "aliOverseaProduction")) {
            return new AliProductionChannelSentinel();
        } else if (TextUtils.equals("aliOverseaDevelop", "aliOverseaProduction")) {
            return new AliOverseaDevelopSentinel();
        } else if (TextUtils.equals("aliOverseaProduction", "aliOverseaProduction")) {
            return new AliOverseaProductionSentinel();
        } else if (TextUtils.equals("quickDevelopment", "aliOverseaProduction")) {
            return new QuickDevelopmentSentinel();
        }

        throw new IllegalArgumentException("create AliChannelSentinelInterface failed. unknown buildType: [aliOverseaProduction]");
    }
}
