/*
 * Holds one nullable tag string and has no JSON name mapping.
 */
package com.garvoza.sdk.repository.pojo

class Tag {
    var tag: String? = null
}
