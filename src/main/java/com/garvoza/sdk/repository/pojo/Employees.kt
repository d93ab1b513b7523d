/*
 * Gson wrapper for the driver list under "employees", null when absent.
 */
package com.garvoza.sdk.repository.pojo

import com.google.gson.annotations.SerializedName
import com.garvoza.sdk.devkit.network.BaseRes

class Employees : BaseRes() {
    @SerializedName("employees")
    var employees: List<Employee>? = null
}
