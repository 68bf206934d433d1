package com.ralmedex.co.ke.sendyy

typealias ViewIds = R.id
