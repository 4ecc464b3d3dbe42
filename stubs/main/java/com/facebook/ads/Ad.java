// Stand-in for the Facebook Audience Network SDK's Ad (no registry serves it).
package com.facebook.ads;

public interface Ad {
}
