/*
 * Holds a fixed list of four URLs as an interface constant: three s.click.taobao.com links
 * carrying a long e parameter, and one temai.m.taobao.com page with a pid parameter.
 */
package com.prinobex.jiukj.utils;

public interface TaokeUrls {
    /**
     * Interface fields are implicitly public static final, so urls cannot be reassigned, but any
     * caller can still overwrite its elements.
     */
    String[] urls = {
            "http://s.click.taobao.com/t?e=m%3D2%26s%3Db4oBaSn1aiwcQipKwQzePCperVdZeJviEViQ0P1Vf2kguMN8XjClApfxmztmRN42q%2BW1%2B0GpyRB5hjHdjl7UnYFaBHQ3rOu5ontXR8Bja6TyKWSDX6cemX7uq6sLYIqu0Q7QOybCaQy9AmARIwX9K5xNLLIwPQT2naYpFBIfC%2F0YZ8x9F3uZqyhGUFOUllYyc8ypZFe73lJcPMdS7QSTFyj6rSoeCPj%2Bv45j1KsOR%2FIflL4Bdp1Ty7fVZS9vUg8KIYULNg46oBA%3D",
            "http://s.click.taobao.com/t?e=m%3D2%26s%3D%2FKaLmRKMIgUcQipKwQzePCperVdZeJviEViQ0P1Vf2kguMN8XjClApfxmztmRN42axIiTtpkAf95hjHdjl7UnYFaBHQ3rOu5ontXR8Bja6TyKWSDX6cemX7uq6sLYIqu0Q7QOybCaQy9AmARIwX9K5xNLLIwPQT2naYpFBIfC%2F0YZ8x9F3uZq7SIJ5A7Lxi1wtdwuLODCp2rGrg9Mk16sESLxLu3ikz8hE5XI3nVfHQ5WG5tSVnamqJn5AyUbPoV",
            "http://s.click.taobao.com/t?e=m%3D2%26s%3DAJHXwmyNg4scQipKwQzePCperVdZeJviK7Vc7tFgwiFRAdhuF14FMaBQK0GHssGF1aH1Hk3GeOitGLGIEE6GXrFMB0AYI1Kpw9F6RqJ4lOhLu5%2BIcd2qQqUuZxIcp9pfUIgVEmFmgnaR4ypTBJBwtCFRZMSvwpaw23fn%2F3ihcYycl5483ftBYyV%2BDjVf3Q4dwUkJrqLajnLhDYza3sWh4wBXgSuv7Sv7KtseCpInTy9xKmPmpIKZsA%3D%3D",
            "https://temai.m.taobao.com/new/index.htm?pid=YOUR_TEMAI_PID"
    };
}
