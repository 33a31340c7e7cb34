package com.dorvorix.digitaldetox.system_integration

// Temporary, until issue 5.
object ReliabilitySettings {
    var keepServiceAliveEnabled = false
}
