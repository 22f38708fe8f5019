package com.zalrora.acss.config

object Constants {
    const val serverUrl = "http://10.6.66.150:8086"
}
