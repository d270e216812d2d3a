// Stand-in for the FFmpeg loader's listener: failure, success, start, finish, and one more step.
package com.github.hiteshsondhi88.libffmpeg;

public interface d {
    void a(String message);

    void b(String message);

    void a();

    void b();

    void c();
}
