document.addEventListener("deviceready", function () { console.log("ready"); });
