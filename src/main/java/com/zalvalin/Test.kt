package com.zalvalin
