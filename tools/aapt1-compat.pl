#!/usr/bin/perl
# aapt1-compat.pl <res-dir>
# Rewrites, in place, an unpacked AAR's res/ folder into forms Debian's aapt1 accepts.
# Library resources are compiled by aapt2, which accepts forms that aapt1 rejects:
#   1. <id name="x"/>                         -> <item type="id" name="x"/>
#   2. <attr format="..." name="android:x"/>  -> <attr name="android:x"/>  (format of a framework attr)
#   3. "@id/x" in layouts (forward reference) -> "@+id/x"
use strict;
use warnings;
use File::Find;

my $dir = shift or die "usage: $0 <res-dir>\n";
my @files;
find(sub { push @files, $File::Find::name if -f $_ && /\.xml$/ }, $dir);

for my $f (@files) {
    open(my $h, '<', $f) or die "$f: $!";
    local $/;
    my $s = <$h>;
    close $h;
    my $o = $s;
    if ($f !~ m{/values[^/]*/[^/]+$}) {
        $s =~ s{"\@id/}{"\@+id/}g;
    }
    $s =~ s{<id\s+name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
    $s =~ s{<attr\s+format="[^"]*"\s+name="(android:[^"]*)"}{<attr name="$1"}g;
    $s =~ s{<attr\s+name="(android:[^"]*)"\s+format="[^"]*"}{<attr name="$1"}g;
    if ($s ne $o) { open(my $w, '>', $f) or die "$f: $!"; print $w $s; close $w; }
}
