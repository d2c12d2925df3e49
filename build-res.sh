#!/usr/bin/env bash
# Build step, run by Maven in generate-sources after copy-dependencies has put the AARs in
# target/aar: unpacks them, puts their classes in target/classes, passes a copy of their res/
# through the changes that Debian's aapt (Android 10) needs, and has aapt make R for the app and
# every library package (target/generated-sources/r) and target/resources.ap_, which Robolectric
# reads through com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")"
t=target
x=$t/aar-x
rm -rf $x $t/generated-sources/r
mkdir -p $x $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/*.aar; do
    d=$x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
    done
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done

# aapt v1 knows no resources of API 31 and up, no <macro>, no <id> element, no android:lStar,
# no forward @id/ in layouts, no repeated <attr> in one styleable, no format on android: attrs
# and no percent dimens.
find $x -path '*/res/*' -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)' -prune -exec rm -rf {} +
find $x -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl -0777 -i -pe '
    BEGIN {
        for my $f (@ARGV) {
            open my $in, "<", $f or next;
            local $/;
            my $text = <$in>;
            $macro{$1} = $2 while $text =~ m{<macro name="([^"]+)">([^<]*)</macro>}g;
        }
    }
    s{\s*<macro [^>]*>[^<]*</macro>}{}g;
    s{\@macro/([\w.]+)}{$macro{$1}}g;
    s{<id name=}{<item type="id" name=}g;
    s{</id>}{</item>}g;
    s{\s+android:lStar="[^"]*"}{}g;
    s{\s*<attr name="android:lStar"\s*/>}{}g;
    s{(<attr\b[^>]*)}{my $attr = $1; $attr =~ s/\s+format="[^"]*"// if $attr =~ /name="android:/; $attr}ge;
    s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;
    s{(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)}{
        my ($open, $body, $close, %seen) = ($1, $2, $3);
        $body =~ s{(\s*<attr\b[^>]*?name="([^"]+)"(?:[^>]*/>|.*?</attr>))}{$seen{$2}++ ? "" : $1}gse;
        "$open$body$close"
    }gse;
    s{"\@id/}{"\@+id/}g if $ARGV =~ m{/layout[^/]*/[^/]+$};
'

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -J $t/generated-sources/r -F $t/resources.ap_

# androidx.core reads ColorStateListItem_android_lStar, which went with android:lStar above.
find $t/generated-sources/r -name R.java -exec perl -i -pe \
    's/^(\s*public static (?:final )?int ColorStateListItem_)lStar(\s*=\s*\d+;)/$&\n$1android_lStar$2/' {} +

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.belvetec.mcqguide\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
