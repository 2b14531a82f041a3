// Stand-in for the ad SDK's banner sizes: only BANNER, which the game screen asks for.
package com.google.ads;

public enum AdSize {
	BANNER
}
