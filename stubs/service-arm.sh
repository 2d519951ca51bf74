#!/bin/sh
# Stand-in for the app's native secure-erase program (assets service-arm7.png and
# service-arm6.png), an ARM build that cannot be had: it hands its arguments on to shred.
exec shred "$@"
