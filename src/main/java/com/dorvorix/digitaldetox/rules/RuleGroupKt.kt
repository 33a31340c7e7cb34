package com.dorvorix.digitaldetox.rules
